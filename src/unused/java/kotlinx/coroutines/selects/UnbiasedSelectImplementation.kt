/*
 * Makes select fair among clauses that are ready together. The overridden invoke operators only
 * record each clause as ClauseData while the select block runs, instead of registering it at once.
 * doSelect then shuffles the recorded clauses and registers them in random order, so registration
 * order no longer favours the clause written first.
 */
package kotlinx.coroutines.selects

import kotlin.coroutines.CoroutineContext

internal open class UnbiasedSelectImplementation<R> (
    context: CoroutineContext
) : SelectImplementation<R>(context) {
    private val clausesToRegister = mutableListOf<ClauseData>()

    override suspend fun doSelect(): R {
        // Every clause has to be registered before super.doSelect runs the selection.
        shuffleAndRegisterClauses()
        return super.doSelect()
    }

    /**
     * clear runs in finally, so a registration that throws leaves no stale clauses for a later
     * select.
     */
    private fun shuffleAndRegisterClauses() = try {
        clausesToRegister.shuffle()
        for (clause in clausesToRegister) {
            clause.register()
        }
    } finally {
        clausesToRegister.clear()
    }

    /**
     * Clause0 takes no parameter, so PARAM_CLAUSE_0 is stored as its marker; Clause1 stores null
     * and Clause2 stores the caller's param.
     */
    override fun SelectClause0.invoke(block: suspend () -> R) {
        clausesToRegister += ClauseData(
            clauseObject = this.clauseObject,
            regFunc = this.regFunc,
            processResFunc = this.processResFunc,
            param = PARAM_CLAUSE_0,
            block = block,
            onCancellationConstructor = this.onCancellationConstructor
        )
    }

    override fun <Q> SelectClause1<Q>.invoke(block: suspend (Q) -> R) {
        clausesToRegister += ClauseData(
            clauseObject = this.clauseObject,
            regFunc = this.regFunc,
            processResFunc = this.processResFunc,
            param = null,
            block = block,
            onCancellationConstructor = this.onCancellationConstructor
        )
    }

    override fun <P, Q> SelectClause2<P, Q>.invoke(param: P, block: suspend (Q) -> R) {
        clausesToRegister += ClauseData(
            clauseObject = this.clauseObject,
            regFunc = this.regFunc,
            processResFunc = this.processResFunc,
            param = param,
            block = block,
            onCancellationConstructor = this.onCancellationConstructor
        )
    }
}
